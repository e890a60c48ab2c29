# 0.pak /npc.s: loaded when the hero bumps the elder (kind 1 "npc").
# The bump reloads this script each frame while the hero keeps walking into the elder,
# so line 1 must have no side effect.
;gs=0
9npc,勇士，妖兵占了南边的山路，村里的人都不敢出门了。它们白天躲在营地里，夜里就出来抢粮食。求你把它们赶走吧！,1
9hero,村长放心，我这就去把它们赶走。,0
9npc,路边的宝箱里有些药，拿去用吧。,1
9npc,南边石墙的缺口处有块石碑，从那里可以去传送阵。,1
:gs=1
Enpc,u_r,2
=end
<
:talk=talk+1
;talk]4 && gs<2
9npc,你已经问了好几遍了，快去吧！,1
=end
<
;gs=1
9npc,石碑就在南边石墙的缺口处。,1
=end
<
9npc,传送阵已经开启，去吧！,1
end:
